// Stand-in for the game client's NPC (not rebuilt): a character with a template id, drawn as a
// plain figure.
package s2;

public class Npc extends Char {

    public Template template = new Template();

    Npc(String name, int templateId, int x, int y) {
        cName = name;
        template.npcTemplateId = templateId;
        cx = x;
        cy = y;
        head = body = leg = wp = 40 + templateId;
    }

    public static class Template {
        public int npcTemplateId;
    }
}
