/*
 * Serves a ViewPager from a caller-built list of fragments, with page titles taken from a parallel
 * string array.
 */
package com.obbemex.loancalculator.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {
    /**
     * This initial array is replaced by the constructor argument.
     */
    private String[] content = new String[2];
    private List<Fragment> fragmentsList;
    private FragmentManager fm;

    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentsList, String[] content) {
        super(fm);
        this.fm = fm;
        this.fragmentsList = fragmentsList;
        this.content = content;
    }

    @Override
    public int getCount() {
        // The page count comes from the titles array, so fragmentsList needs a fragment for each
        // title position that getItem will be asked for.
        return content.length;
    }
    
    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the titles array. For in-range positions it changes
        // nothing; with two titles, position 1 gives 1 % 2 = 1.
        return content[position % content.length];
    }
}
