// Stand-in for the game client's party member (not rebuilt): the member's character.
package s2;

public class Party {

    public Char c;
}
