/*
 * Finds the .ab files in a local backup folder and reads each one's text as a BackupInfo. readAll
 * does the work and sorts the results by time. listFiles wraps every result, valid or not, in a
 * BackupFile, while listInfos keeps only the valid ones of one group.
 */
package bravevex.lonicera.backup;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.lonicera.util.ComparisonUtils;
import bravevex.lonicera.util.TextFiles;

/**
 * 读取本地备份文件夹中的 .ab 文件
 */
public class BackupParser {

    /**
     * Every .ab file in the folder with its info, newest first.
     */
    public static List<BackupFile> listFiles(String dir) {
        List<BackupFile> files = new ArrayList<>();
        for (BackupInfo info : readAll(dir)) {
            files.add(new BackupFile(info.file, info));
        }
        return files;
    }

    /**
     * The valid backups of the group in the folder, newest first.
     */
    public static List<BackupInfo> listInfos(String dir, String groupKey) {
        List<BackupInfo> infos = new ArrayList<>();
        for (BackupInfo info : readAll(dir)) {
            // valid is checked first, which ensures groupKey is not null before equals is called;
            // a null groupKey argument matches nothing.
            if (info.valid && info.groupKey.equals(groupKey)) {
                infos.add(info);
            }
        }
        return infos;
    }

    private static List<BackupInfo> readAll(String dir) {
        File[] files = new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(".ab");
            }
        });
        List<BackupInfo> infos = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be listed, which gives an
        // empty list here.
        if (files == null) {
            return infos;
        }
        for (File f : files) {
            BackupInfo info;
            try {
                info = BackupInfo.parse(TextFiles.readFile(f, "UTF-8"));
            } catch (IOException e) {
                // A file that cannot be read is kept as a blank BackupInfo, invalid and with time
                // 0.
                info = new BackupInfo();
            }
            info.file = f;
            infos.add(info);
        }
        Collections.sort(infos, new Comparator<BackupInfo>() {
            @Override
            public int compare(BackupInfo lhs, BackupInfo rhs) {
                // The arguments are swapped so that larger times come first, e.g. 300, then 100,
                // then files with time 0.
                return ComparisonUtils.compare(rhs.time, lhs.time);
            }
        });
        return infos;
    }
}
