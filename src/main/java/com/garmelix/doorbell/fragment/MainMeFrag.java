/*
 * Fragment with no members beyond what Fragment itself provides.
 */
package com.garmelix.doorbell.fragment;

import androidx.fragment.app.Fragment;

public class MainMeFrag extends Fragment {

}
