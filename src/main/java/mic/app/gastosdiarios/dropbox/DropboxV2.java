package mic.app.gastosdiarios.dropbox;

public class DropboxV2 {

    public static void runPrimaryTask(DropboxV2 dropbox) {
    }

    public static void runSecondaryTask(DropboxV2 dropbox) {
    }

    public static void runDefaultTask(DropboxV2 dropbox) {
    }
}
