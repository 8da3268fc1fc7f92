/*
 * Builds and shows the upgrade confirmation dialog. It describes what the sleep profile and the
 * standard usage profile would change relative to currentSettings. Only descriptions that do not
 * contain the no-changes text are kept. Confirm, cancel and key listeners are then attached to the
 * dialog.
 */
package com.lanretro.monitor;

import android.view.View;

import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.MonitorUtils;

final class UpgradeClickListener implements View.OnClickListener {
	final BatterySettingOnUpgrade owner;

	private UpgradeClickListener(BatterySettingOnUpgrade upgrade) {
		owner = upgrade;
	}

	UpgradeClickListener(BatterySettingOnUpgrade upgrade, byte unused) {
		this(upgrade);
	}

	@Override
	public final void onClick(View v) {
		final CheckBoxDialog dialog = new CheckBoxDialog(owner);
		dialog.show();
		dialog.hideCheckBox();
		dialog.setTitleResId(R.string.confirm);
		dialog.setTitleStyle(owner.getResources().getColor(R.color.nortoncolor), 25F);
		final StringBuilder changes = new StringBuilder();
		// The sleep description is preceded by its own label and a space.
		String sleepText = owner.getResources().getString(
						R.string.upgrade_sleep_text)
						+ " "
						+ BatteryProfileStore.describeChanges(
								MonitorUtils.getSleepProfile(owner.getBaseContext()), owner,
								owner.columnIndexes, owner.currentSettings);
		// Only the first occurrence of the mode label is replaced with the upgrade-profile label.
		String usageText = BatteryProfileStore
				.describeChanges(
						MonitorUtils.getStandardUsageProfile(owner.getBaseContext()),
						owner, owner.columnIndexes, owner.currentSettings)
				.replaceFirst(
						owner.getResources().getString(R.string.mode),
						owner.getResources()
								.getString(R.string.upgrade_profile));
		// Each part is kept only if it reports changes; if both report none, the dialog body is
		// empty.
		if (!sleepText.contains(owner.getResources().getString(
				R.string.will_not_make_any_changes))) {
			changes.append(sleepText);
		}
		if (!usageText.contains(owner.getResources().getString(
				R.string.will_not_make_any_changes))) {
			// The newline is added even when the sleep part was dropped, so the text can then
			// start with an empty line.
			changes.append("\n").append(usageText);
		}
		dialog.setContentText(changes.toString());
		// Both buttons get this same dialog instance so each can dismiss it.
		dialog.setOkButton(R.string.btn_ok, new UpgradeConfirmClickListener(this, dialog));
		dialog.setCancelButton(R.string.btn_cancel, new UpgradeCancelClickListener(this, dialog));
		dialog.setOnKeyListener(new UpgradeKeyListener(this));
		dialog.findViewById(R.id.horizontalDivider).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.dialog_icon).setVisibility(View.VISIBLE);
	}
}
