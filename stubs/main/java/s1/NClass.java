// Stand-in for the game client's NClass: a character class, by name.
package s1;

public final class NClass {
    public final String name;

    public NClass(String name) {
        this.name = name;
    }
}
