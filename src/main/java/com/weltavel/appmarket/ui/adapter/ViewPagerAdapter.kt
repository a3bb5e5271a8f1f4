/*
 * Serves a fixed list of fragments to a ViewPager, with page titles taken from a parallel list at
 * the same positions.
 */
package com.weltavel.appmarket.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class ViewPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>, private val mTitles: ArrayList<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The page count comes from fragments, so mTitles needs at least as many entries or this
        // lookup throws.
        return mTitles[position]
    }
}
