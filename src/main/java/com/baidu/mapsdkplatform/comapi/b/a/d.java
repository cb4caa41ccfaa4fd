package com.baidu.mapsdkplatform.comapi.b.a;

import com.baidu.mapsdkplatform.comapi.util.g;

import java.io.File;
import java.util.Arrays;

class d implements Runnable {
    final c a;

    d(c owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        if(g.a().b() == null) {
            return;
        }
        File dir = new File(c.a_3);
        if(dir.exists()) {
            File[] files = dir.listFiles();
            if(files != null && files.length != 0) {
                try {
                    Arrays.sort(files, new e());
                } catch (Exception ignored) {
                    // Sorting failures are ignored; files are handled in listed order.
                }
                // Only the first 10 files are handled here.
                int count = files.length;
                if(files.length > 10) {
                    count = 10;
                }

                for(int i = 0; i < count; ++i) {
                    File file = files[i];
                    if(!file.isDirectory()) {
                        if(file.exists()) {
                            // A file qualifies only if its name contains the owner's static name
                            // fragment and ends in .txt or .zip; because && binds tighter than ||,
                            // the extra exists() applies only to the .zip case.
                            if(file.isFile() && file.getName().contains(c.b) && (file.getName().endsWith(".txt") || file.getName().endsWith(".zip") && file.exists())) {
                                c.access$6700(this.a, file);
                            }
                        }
                    }
                }

                // With 11 entries, the first 10 were handled above and the full array of 11, not
                // just the remainder, is passed on.
                if(files.length > 10) {
                    c.access$6600(this.a, files);
                }

            }
        }
    }
}
