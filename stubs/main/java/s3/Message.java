// Stand-in for the game client's Message: one request to the server, a command and its fields.
package s3;

import java.util.Arrays;
import java.util.List;

public final class Message {
    public final String command;
    public final List<String> fields;

    public Message(String command, String... fields) {
        this.command = command;
        this.fields = Arrays.asList(fields);
    }
}
