/*
 * Wraps one of two static DriveService operations as a Callable: the File constructor sets up a
 * download into a local file, and the String constructor sets up a rename. call() picks the
 * operation from mode and returns its result.
 */
package mic.app.gastosdiarios.google;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class DriveServiceCallable implements Callable {

    public final DriveService service;
    public final Object argument;
    public final String name;
    // 0 runs the task on a local file, 1 the task on two strings
    public final int mode;

    public DriveServiceCallable(DriveService service, File argument, String name){
        this.mode = 0;
        this.service = service;
        this.argument = argument;
        this.name = name;
    }

    public DriveServiceCallable(DriveService service, String name, String argument){
        this.mode = 1;
        this.service = service;
        this.name = name;
        this.argument = argument;
    }

    @Override
    public final Object call() throws IOException {
        switch (mode) {
            case 0:
                return DriveService.runDownload(service, (File) argument, name);
            // Any mode other than 0 lands here; since only the two constructors set mode, it is
            // always 0 or 1.
            default:
                return DriveService.runRename(service, name, (String) argument);
        }
    }
}
