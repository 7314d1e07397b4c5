package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.internal.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class BrowserContextFileSystemController {

  public static final String DEFAULT_DATA_DIR;
  // No old data is kept for more than 31 days.
  private static final long maxAge = TimeUnit.DAYS.toMillis(31);

  static synchronized void deleteOldDataDirs() {
    File root = new File(getDataRootDir());
    if (root.exists() && root.isDirectory()) {
      long now = System.currentTimeMillis();
      File[] files = root.listFiles();
      assert files != null;

      for (File file : files) {
        if (now - file.lastModified() > maxAge) {
          FileUtil.deleteDir(file);
        }
      }
    }
  }

  static synchronized String resolveDataDir(JxBrowserId id) {
    int hash = id.getBrowserConfiguration().hashCode();
    String dataDir = id.getDataDir() + (hash != 0 ? "" + Integer.toHexString(hash) : "");
    deleteDataDir(dataDir);
    return getDataRootDir() + dataDir;
  }

  private static void deleteDataDir(String dataDir) {
    File dir = new File(getDataRootDir() + dataDir);
    if (dir.exists() && dir.isDirectory()) {
      FileUtil.deleteDir(dir);
    }
  }

  private static String getDataRootDir() {
    return getBaseDir() + strings[1] + File.separator;
  }

  private static String getBaseDir() {
    return System.getProperty(strings[2]) + File.separator;
  }

  private static final String[] strings;

  static {
    String[] decoded = new String[3];
    unpack("", '\u0004', decoded);
    strings = decoded;
    DEFAULT_DATA_DIR = strings[0];
  }

  // The packed string holds length-prefixed chunks; the first chunk's length is passed separately.
  private static void unpack(String packed, char firstLength, String[] target) {
    if (packed.isEmpty()) {
      Arrays.fill(target, "");
      return;
    }
    int length = packed.length();
    char chunkLength = firstLength;
    int index = 0;
    int pos = -1;
    while (true) {
      pos++;
      target[index++] = decode(packed.substring(pos, pos + chunkLength).toCharArray());
      pos += chunkLength;
      if (pos >= length) {
        return;
      }
      chunkLength = packed.charAt(pos);
    }
  }

  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 49;
          break;
        case 1:
          key = 14;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 7;
          break;
        case 4:
          key = 85;
          break;
        case 5:
          key = 9;
          break;
        default:
          key = 36;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
