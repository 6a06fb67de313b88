package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import mic.app.gastosdiarios.adapters.AdapterList;

public class MenuRecords {

    public MenuRecords(Context context, AdapterList adapterList) {
    }

    public void setValues(long id, String sign) {
    }

    public void setTotal(TextView textView) {
    }

    public void show(View view) {
    }
}
