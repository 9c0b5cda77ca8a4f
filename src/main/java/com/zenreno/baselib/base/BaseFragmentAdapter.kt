/*
 * Pages a ViewPager through the given fragments: position n shows fragments[n], and its title is
 * titles[n] when a title list is given, so that list must be at least as long as fragments.
 */
package com.zenreno.baselib.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page a fragment; with no titles the pages have none.
 */
class BaseFragmentAdapter(
    fragmentManager: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>?
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles?.get(position)
}
