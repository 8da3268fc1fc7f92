package android.internal;

public final class R {
}
