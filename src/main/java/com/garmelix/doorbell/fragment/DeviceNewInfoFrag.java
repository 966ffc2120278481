/*
 * Fragment subclass that declares no members, adding nothing to Fragment.
 */
package com.garmelix.doorbell.fragment;

import androidx.fragment.app.Fragment;

public class DeviceNewInfoFrag extends Fragment {
}
