package s1;

// Stand-in for the game client's Party entry: one member of the player's party.
public final class Party {
    public Char member;
}
