/*
 * Holds one row of the `aliases` table in plain mutable fields: the uuid string it belongs to, the
 * text in from, the text it becomes in to, and its Database.AliasType.
 */
package xyz.selrarel.mixtape;

/**
 * One row of the `aliases` table.
 */
public class Alias {

    private String uuid;
    private String from;
    private String to;
    private Database.AliasType type;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Database.AliasType getType() {
        return type;
    }

    public void setType(Database.AliasType type) {
        this.type = type;
    }

}
