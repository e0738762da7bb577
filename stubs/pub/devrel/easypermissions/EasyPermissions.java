// Stands in for pub.devrel.easypermissions.EasyPermissions (the support-library line, not served):
// asks for the permissions straight away through ActivityCompat.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class EasyPermissions {

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }
}
