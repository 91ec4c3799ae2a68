// Stand-in for the game client's text resources (not rebuilt): plain labels.
package s2;

public final class mResources {

    public static String close = "Dong";
    public static String loadingText = "Dang tai...";
    public static String noClanText = "Chua co";
    public static String countSuffix = " lan";
    public static String[] infoMeTabs = {"Hanh trang", "Trang bi", "Ky nang", "Thong tin"};
    public static String[] groupNames = {"Khong nhom"};
    public static String[] charInfoLabels = {"Ten: ", "Diem PK: ", "Cap: ", "Lop: ", "Nhom: ",
        "HP: ", "MP: ", "Tiem nang: ", "Tan cong: ", "Khang hoa: ", "Khang bang: ", "Khang gio: ",
        "Giam sat thuong: ", "Chinh xac: ", "Ne tranh: ", "Chi mang: ", "Phan don: ",
        "He tang: ", "He giam: "};
    public static String[] charStatLabels = {"Uy danh: ", "Vu khi: ", "Lien: ", "Nhan: ",
        "Ngoc boi: ", "Phu: ", "Non: ", "Ao: ", "Gang tay: ", "Quan: ", "Giay: ",
        "Nhiem vu ngay: ", "Tham bao: ", "Gioi han tiem nang: ", "Gioi han ky nang: ", "Gia toc: ",
        "Pho ban: ", "Tinh tu: ", "Phong loi: ", "Bang hoa: "};
    public static String[] storeTabs = {"Cua hang"};
    public static String[] equipShopTabs = {"Trang bi", "Thong tin"};
    public static String[] nonTabs = {"Non"};
    public static String[] aoTabs = {"Ao"};
    public static String[] gangTayTabs = {"Gang tay"};
    public static String[] quanTabs = {"Quan"};
    public static String[] giayTabs = {"Giay"};
    public static String[] lienTabs = {"Lien"};
    public static String[] nhanTabs = {"Nhan"};
    public static String[] ngocBoiTabs = {"Ngoc boi"};
    public static String[] phuTabs = {"Phu"};
    public static String[] weaponTabs = {"Vu khi"};
    public static String[] eliteShopTabs = {"Tinh anh"};
    public static String[] upgradeTabs = {"Nang cap"};

    private mResources() {
    }
}
