package models;

/**
 * A tile of the ebirr service grid: its title, the name of its drawable and whether it was the
 * last one tapped.
 */
public class MenuItem2 {
    public boolean selected;
    private String title;
    private String iconName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
