package mic.app.gastosdiarios.utils;

import android.content.Context;

public class Scheduler {

    public Scheduler(Context context) {
    }

    public void execute() {
    }

    public void runOne(String code) {
    }

    public int getMatches(String start, int period, int each, int repeat) {
        return 0;
    }

    public String getFinalDate(String start, int period, int each) {
        return start;
    }
}
