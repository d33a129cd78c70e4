package com.dorrarex.SDK;

import java.io.File;

class FileUtils {
    static boolean fileExists(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }
}
