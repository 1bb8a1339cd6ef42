/*
 * Holds one file's name, absolute path, parent path, size, directory flag and last-modified time
 * as read at creation; Lombok getters expose every field except the parent, which has none.
 */
package app.filer;

import lombok.Getter;

public class FileEntry {
    // 文件的名字
    @Getter
    private String name;

    // 文件路径
    @Getter
    private String path;

    // 文件父路径
    private String parent;

    // 大小
    @Getter
    private long size;

    // 是否是文件夹
    @Getter
    private boolean directory;

    // 最后修改时间
    @Getter
    private long modified;

    public FileEntry() {
    }

    public FileEntry(String name, String path, String parent, long size,
                     boolean directory, long modified) {
        super();
        this.name = name;
        this.path = path;
        this.parent = parent;
        this.size = size;
        this.directory = directory;
        this.modified = modified;
    }
}
