package com.lanretro.guardverify;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

// A guard file: the application it belongs to and the SHA-1 of each file it vouches for.
//   [Package]
//   Application=<name>
//   [Files]
//   <file name>=<sha1 hex>
final class PackageFile extends GuardFile {
    private String signerName = null;
    private String applicationName = null;
    private Hashtable<String, Sha1Digest> digests = new Hashtable<String, Sha1Digest>();

    PackageFile(final String guardFilePath) throws ParameterException {
        super(guardFilePath);
        String section = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(guardFilePath));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int separator = line.indexOf('=');
                if (line.startsWith("[")) {
                    section = line;
                } else if (separator > 0) {
                    String key = line.substring(0, separator).trim();
                    String value = line.substring(separator + 1).trim();
                    if (section.equals("[Package]") && key.equals("Application")) {
                        this.applicationName = value;
                    } else if (section.equals("[Files]")) {
                        Sha1Digest digest = new Sha1Digest();
                        digest.setFromHex(value);
                        this.digests.put(key, digest);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new ParameterException("GfsPackageFile::load(String)",
                    "Fail reading " + guardFilePath);
        }
    }

    final void setSignerName(final String name) {
        this.signerName = name;
    }

    final void verify(final GuardFile file) throws UnknownPackageException,
            InvalidPackageException, CryptoException, FileReadException {
        Sha1Digest expected = this.digests.get(file.getFileName());
        if (expected == null) {
            throw new UnknownPackageException(filePath + ": " + file.getFileName()
                    + " is not listed");
        }
        Sha1Digest computed = new Sha1Digest();
        computed.computeFileDigest(file.filePath);
        if (!computed.equalsDigest(expected)) {
            throw new InvalidPackageException(filePath + ": digest of "
                    + file.getFileName() + " does not match");
        }
    }

    final String getApplicationName() {
        return this.applicationName;
    }
}
