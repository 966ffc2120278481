/*
 * Feeds a ViewPager2 from a list of fragments supplied by the caller, with one page for each list
 * entry.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentActivity fragmentActivity,List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments=fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        // Hands back the caller's own instance for that index rather than building a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {

        return fragments.size();
    }
}
