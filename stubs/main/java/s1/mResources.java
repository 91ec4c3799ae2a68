// Stand-in for the game client's mResources: the texts our files and the stand-in show
// (without diacritics: the stand-in's default font has none).
package s1;

public final class mResources {
    public static final String CLOSE = "Dong";
    public static final String OK = "OK";
    public static final String EXIT = "Thoat";
    public static final String HELP = "Tro giup";
    public static final String defaultAccount = "player1";
    public static final String loginTitle = "Dang nhap";
    public static final String enterAccount = "Hay nhap tai khoan";
    public static final String loginRefused = "May chu tu choi dang nhap";
    public static final String lostConnection = "Mat ket noi voi may chu";
    public static final String mapName = "Ban do 1";
    public static final String waitingText = "Vui long doi...";
    public static final String noClanText = "Chua vao gia toc";
    public static final String countSuffix = " lan";
    public static final String[] typeNames = {"Thuong", "Sieu"};
    public static final String[] infoMeTabs = {"Hanh trang", "Ky nang", "Tiem nang", "Thong tin"};
    public static final String[] tabsStore = {"Cua hang"};
    public static final String[] tabsEquipShop = {"Trang bi"};
    public static final String[] tabsHat = {"Non"};
    public static final String[] tabsArmor = {"Ao"};
    public static final String[] tabsGlove = {"Gang tay"};
    public static final String[] tabsPants = {"Quan"};
    public static final String[] tabsShoes = {"Giay"};
    public static final String[] tabsNecklace = {"Day chuyen"};
    public static final String[] tabsRing = {"Nhan"};
    public static final String[] tabsPearl = {"Ngoc boi"};
    public static final String[] tabsAmulet = {"Phu"};
    public static final String[] tabsWeapon = {"Vu khi"};
    public static final String[] tabsEliteShop = {"Tinh anh"};
    public static final String[] tabsUpgrade = {"Nang cap"};
    public static final String[] charInfoLabels = {"Ten: ", "PK: ", "Cap: ", "Phai: ", "Loai: ", "HP: ", "MP: ",
        "Suc manh: ", "Tan cong: ", "Khang hoa: ", "Khang bang: ", "Khang gio: ", "Giam sat thuong: ",
        "Chinh xac: ", "Ne tranh: ", "Chi mang: ", "Phan don: ", "Tuong sinh: ", "Tuong khac: "};
    public static final String[] charStatLabels = {"Uy danh: ", "Vu khi: ", "Day chuyen: ", "Nhan: ",
        "Ngoc boi: ", "Phu: ", "Non: ", "Ao: ", "Gang tay: ", "Quan: ", "Giay: ", "Nhiem vu ngay: ",
        "Boss: ", "Tiem nang so: ", "Ky nang so: ", "Gia toc: ", "Pho ban: ", "Tinh tu: ",
        "Phong loi: ", "Bang hoa: "};

    private mResources() {
    }
}
