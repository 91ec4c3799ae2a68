// Stand-in for the game client's mResources: the texts our files and the stand-in show
// (without diacritics: the stand-in's default font has none).
package s3;

public final class mResources {
    public static final String CLOSE = "Dong";
    public static final String OK = "OK";
    public static final String EXIT = "Thoat";
    public static final String HELP = "Tro giup";
    public static final String defaultAccount = "player3";
    public static final String loginTitle = "Dang nhap";
    public static final String enterAccount = "Hay nhap tai khoan";
    public static final String loginRefused = "May chu tu choi dang nhap";
    public static final String lostConnection = "Mat ket noi voi may chu";
    public static final String mapName = "Ban do 1";

    private mResources() {
    }
}
