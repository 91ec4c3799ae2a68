// Stand-in for the game client's item lying on the map (not rebuilt): plain fields.
package s2;

public class ItemMap {

    public int x, y;
    public byte status;
    public Template template = new Template();

    public static class Template {
        public int iconID;
    }
}
