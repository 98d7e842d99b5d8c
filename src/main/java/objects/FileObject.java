package objects;

/**
 * A file in the backup folder. The selection flag belongs to FolderAdapter's action mode.
 */
public class FileObject {

    private String name;
    private String size;
    private String path;
    private boolean selected;

    public FileObject(String name, String size, String path) {
        this.name = name;
        this.size = size;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
