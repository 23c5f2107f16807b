/*
 * Declares background work selected by a loader id and argument bundle.
 */
package com.seldalin.vreammusicstreamforyoutube.query;

import android.os.Bundle;

public interface BundleLoader {

    Object loadInBackground(int id, Bundle args);
}
