/*
 * Binds each top-level category row: its name, its icon and a nested three-column grid of
 * sub-categories built with SonCategoryAdapter. Tapping a grid cell or the row header opens
 * ClassifyDetailsActivity with a title list, the index to select in it and the parent name. The
 * title list starts with a synthetic "全部" entry that carries the parent category ID, followed by
 * every sub-category.
 */
package com.weltavel.appmarket.ui.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.ClassifyEntity
import com.weltavel.appmarket.ui.activity.ClassifyDetailsActivity
import com.weltavel.appmarket.utils.image.ImageLoader

class ClassifyAdapter(private val context: Context, var mList: ArrayList<ClassifyEntity>) :
        BaseQuickAdapter<ClassifyEntity, BaseViewHolder>(R.layout.item_list_classify, mList) {

    override fun convert(helper: BaseViewHolder?, item: ClassifyEntity) {
        bindCategory(helper, item)
    }

    protected fun bindCategory(helper: BaseViewHolder?, item: ClassifyEntity) {
        // The !! here and on appCategory below throw when the holder or the entity's category is
        // null.
        val position = helper?.layoutPosition!!
        helper?.setText(R.id.tv, item.appCategory?.appCategoryName)
        val iv = helper?.getView<ImageView>(R.id.imageView)
        ImageLoader.showGlideImageDefault(context, item.appCategory!!.appCategoryICO, iv!!)
        val mRecyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        val genre_root = helper.getView<LinearLayout>(R.id.genre_root)
        val mList = item.getSonAppCategory()
        // A new adapter and grid layout manager are created on every bind, so a recycled row
        // replaces the previous row's sub-categories.
        val mAdapter = SonCategoryAdapter(context, mList)
        mRecyclerView!!.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.adapter = mAdapter
        // Inside this lambda, position is the tapped cell's index in the sub-category grid, not
        // the row position read above.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, ClassifyDetailsActivity::class.java)
            // Shifted by one because the synthetic entry takes index 0. Tapping the third cell
            // (position 2) sends 3, which is that sub-category's index in titleList.
            intent.putExtra("position", position + 1)
            val mList = item.getSonAppCategory()
            val bean = ClassifyEntity.SonAppCategoryBean()
            bean.appCategoryName = ("全部")
            bean.appCategoryID = item.appCategory.appCategoryID
            // The list is one field shared by all rows, so it is cleared and rebuilt from this
            // row's item before each launch.
            sonAppCategoryList.clear()
            sonAppCategoryList.add(0, bean)
            sonAppCategoryList.addAll(mList)
            intent.putExtra("titleList", sonAppCategoryList)
            intent.putExtra("title", item.appCategory.appCategoryName)
            context.startActivity(intent)
        }
        genre_root?.setOnClickListener {
            val intent = Intent(context, ClassifyDetailsActivity::class.java)
            // Index 0 selects the synthetic entry, which stands for the whole parent category.
            intent.putExtra("position", 0)
            val mList = item.getSonAppCategory()
            val bean = ClassifyEntity.SonAppCategoryBean()
            bean.appCategoryName = ("全部")
            bean.appCategoryID = item.appCategory.appCategoryID
            sonAppCategoryList.clear()
            sonAppCategoryList.add(0, bean)
            sonAppCategoryList.addAll(mList)
            intent.putExtra("titleList", sonAppCategoryList)
            intent.putExtra("title", item.appCategory.appCategoryName)
            context.startActivity(intent)
        }
    }

    /**
     * A scratch list reused by every click handler in every row; it holds only the data of the
     * most recent click.
     */
    private var sonAppCategoryList: ArrayList<ClassifyEntity.SonAppCategoryBean> = ArrayList<ClassifyEntity.SonAppCategoryBean>()
}
