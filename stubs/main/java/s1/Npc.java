// Stand-in for the game client's Npc: a Char with its template.
package s1;
public class Npc extends Char {
    public final NpcTemplate template;

    public Npc(NpcTemplate template, int x, int y) {
        super(template.name);
        this.template = template;
        cx = x;
        cy = y;
        head = body = leg = wp = template.npcTemplateId;
    }
}
