// Stand-in for the Android runtime's dex files of the installed app (a device part): Robolectric
// runs the app from class folders, so a DexFile opened on the app's code lists the classes of the
// folder that holds the app's own classes. ARouter finds its generated route tables this way.
package com.quarero.newRetail.device;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Implements(DexFile.class)
public class ShadowAppDexFile {
    private static final String APP_CLASS = "com/quarero/newRetail/R.class";

    /**
     * The file name is ignored and nothing is opened here; Android's DexFile opens the named file
     * and throws IOException when it cannot.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException, URISyntaxException {
        Path root = Paths.get(ShadowAppDexFile.class.getClassLoader().getResource(APP_CLASS).toURI())
                .getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files.map(p -> root.relativize(p).toString())
                    .filter(p -> p.endsWith(".class"))
                    .map(p -> p.substring(0, p.length() - 6).replace('/', '.'))
                    .collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }

    @Implementation
    protected void close() {
    }
}
