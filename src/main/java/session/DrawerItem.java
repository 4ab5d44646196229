package session;

/**
 * One entry of the side menu: its id (the action MainDrawerActivity runs), its title and the name
 * of its icon drawable.
 */
public class DrawerItem {
    private String id;
    private String title;
    private String icon;

    public DrawerItem(String id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
