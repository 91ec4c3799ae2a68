// Stand-in for the game client's NpcTemplate: an NPC's id and name.
package s1;

public final class NpcTemplate {
    public final byte npcTemplateId;
    public final String name;

    public NpcTemplate(int npcTemplateId, String name) {
        this.npcTemplateId = (byte) npcTemplateId;
        this.name = name;
    }
}
