package mic.app.gastosdiarios.server;

/**
 * An id with the name it stands for and, for a category or an extra, the account it belongs to.
 */
public class Value {

    private final int id;
    private final String name;
    private final String nameAccount;

    public Value(int id, String name) {
        // This form gives nameAccount "" instead of null.
        this(id, name, "");
    }

    public Value(int id, String name, String nameAccount) {
        this.id = id;
        this.name = name;
        this.nameAccount = nameAccount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameAccount() {
        return nameAccount;
    }
}
