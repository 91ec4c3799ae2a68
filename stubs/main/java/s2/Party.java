package s2;

// Stand-in for the game client's party member (not rebuilt): the member's character.
public class Party {

    public Char c;
}
