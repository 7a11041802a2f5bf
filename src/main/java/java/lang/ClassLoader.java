package java.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public abstract class ClassLoader
{
    /**
     * Both lookups open the resource from the first java.class.path entry that holds it (a
     * directory by file path, a jar or zip file by entry), or give null when none does.
     */
    InputStream getResourceAsStream(String name) {
        return getSystemResourceAsStream(name);
    }

    static InputStream getSystemResourceAsStream(String name) {
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            try {
                File f = new File(path, name);
                if (f.isFile())
                    return new FileInputStream(f);
                ZipFile zip = new ZipFile(path);
                if (zip.getEntry(name) != null)
                    return zip.getInputStream(zip.getEntry(name));
                zip.close();
            } catch (IOException e) {
                // A directory without the file or no zip file at all: the next entry is tried.
            }
        }
        return null;
    }

}
