/*
 * Holds one row of the events table: its id, JSON text and stored time. Two records with the same
 * id are equal, whatever their JSON or timestamp.
 */
package net.vallara.autopilot.storage;

public class EventRecord {
    public long id = 0;
    public String json = "";
    public long timestamp = 0;

    public EventRecord(long id, String eventJson, long timestamp) {
        this.json = eventJson;
        this.id = id;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = super.equals(o);
        if (!isEqual) {
            if (o instanceof EventRecord) {
                isEqual = (id == ((EventRecord) o).id);
            } else {
                isEqual = false;
            }
        }

        return isEqual;
    }
}
