// Stand-in for the game client's Party entry: one member of the player's party.
package s3;

public final class Party {
    public Char member;
}
