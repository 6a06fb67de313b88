package mic.app.gastosdiarios.activities;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityLicensePurchase extends AppCompatActivity {
}
