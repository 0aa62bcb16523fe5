/*
 * Lists finished downloads from the GreenDao store in a RecyclerView, with placeholder entries of
 * types 51–53 mixed in, and shows an optional native ad banner. onViewCreated builds the list and
 * then registers with RxBus, so finish, update and scroll events change the adapter on the main
 * thread. Finished videos are written back with insertOrReplace when a finish event arrives and
 * again on every pause.
 */
package com.facebook.video.downloader.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.video.downloader.R
import com.facebook.video.downloader.adapter.VideoAdapter
import com.facebook.video.downloader.model.GreenDaoManager
import com.facebook.video.downloader.model.VideoModel
import com.facebook.video.downloader.model.VideoModelDao
import com.facebook.video.downloader.util.BusAction
import com.facebook.video.downloader.util.JsUtil
import com.facebook.video.downloader.util.LogUtils
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import java.util.concurrent.CopyOnWriteArrayList

class DownloadManagerFragment : DefaultFragment() {
    /**
     * The same list instance is handed to each VideoAdapter built here; copy-on-write iteration
     * lets saveFinishedVideos walk a snapshot while the list changes.
     */
    private val videos = CopyOnWriteArrayList<VideoModel>()
    private lateinit var adapter: VideoAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        loadVideos()
        // Registering after the adapter is set means bus handlers that use the lateinit adapter
        // find it initialized.
        registerBus()
        showNativeAd()

    }

    private fun showNativeAd() {
        // With no ad, ad_layout keeps the visibility given in the layout file.
        if (JsUtil.ad == null){
            return
        }
        val ad_layout = requireView().findViewById<View>(R.id.ad_layout)
        ad_layout.visibility = View.VISIBLE
        val icon = requireView().findViewById<ImageView>(R.id.native_ad_icon)
        Glide.with(icon).load(JsUtil.ad.cover).into(icon)
        val title = requireView().findViewById<TextView>(R.id.native_ad_title)
        title.text=  JsUtil.ad.title
        // The title, icon and button listeners do the same thing: JsUtil.ad is read again at click
        // time, its url is opened in a viewer activity as a new task, and the click is logged.
        title.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val uri = Uri.parse(JsUtil.ad.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                LogUtils.logSSSAd()
            }

        })
        icon.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val uri = Uri.parse(JsUtil.ad.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                LogUtils.logSSSAd()
            }

        })
        val close = requireView().findViewById<ImageView>(R.id.close)
        val btn = requireView().findViewById<Button>(R.id.native_ad_call_to_action)
        btn.text= "Install"
        // Closing only hides ad_layout; because showNativeAd runs on each onViewCreated, the
        // banner shows again when the view is rebuilt.
        close.setOnClickListener(CloseAdListener(ad_layout))
        btn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val uri = Uri.parse(JsUtil.ad.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                LogUtils.logSSSAd()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_download_manager
    }

    override fun getTitle(): String {
        return "下载完成页"
    }

    override fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.download_recycler).layoutManager =
            LinearLayoutManager(context)
        // This adapter is replaced by initAdapter at the end of loadVideos, which runs right
        // after.
        adapter = VideoAdapter(videos, requireContext())
        requireView().findViewById<RecyclerView>(R.id.download_recycler).adapter = adapter
    }

    private fun registerBus() {
        RxBus.get().register(this)
    }

    private fun loadVideos() {
        // The fragment outlives its view, so a recreated view starts from an empty list.
        videos.clear()
        val daoSession = GreenDaoManager.getInstance().getmDaoSession()
        val videoModelDao = daoSession.videoModelDao
        val queryBuilder = videoModelDao.queryBuilder()
        // finished videos (type 3), ordered by id
        val finishedQuery = queryBuilder.where(VideoModelDao.Properties.type.eq(3))
            .orderAsc(VideoModelDao.Properties.Id)
        // With no finished videos, the list holds a single type-51 placeholder.
        if(finishedQuery.list().size == 0) {
            val video = VideoModel()
            video.type = 51
            video.title = "612699109166596_632121620557678"
            videos.add(video)
        }else {
            for (videoModel in finishedQuery.list()) {
                val video = VideoModel()
                video.title = videoModel.title
                video.durationStr = videoModel.durationStr
                video.duration = videoModel.duration
                video.cover = videoModel.cover
                video.filePath = videoModel.filePath
                video.id = videoModel.id
                video.size = videoModel.size
                video.url = videoModel.url
                video.type = videoModel.type
                video.currentSize = videoModel.currentSize
                videos.add(video)
                // Placement follows the list size right after each video is added: video 1 gives
                // size 1 and a type-51 entry, video 3 gives size 4 and a type-52 entry, video 6
                // gives size 8 with (8-4)%4 == 0 and a type-53 entry; after that, type 53 follows
                // every third video (the 9th at size 12, the 12th at size 16).
                if (videos.size == 1) {
                    val ad = VideoModel()
                    ad.type = 51
                    ad.title = "612699109166596_632121620557678"
                    videos.add(ad)
                } else if (videos.size == 4) {
                    val ad = VideoModel()
                    ad.type = 52
                    ad.title = "612699109166596_612705505832623"
                    videos.add(ad)
                }else if(videos.size >= 8 && (videos.size - 4) % 4 == 0){
                    val ad = VideoModel()
                    ad.type = 53
                    ad.title = "612699109166596_612705712499269"
                    videos.add(ad)
                }
            }
        }
        // Swaps in a new adapter over the refilled list, so a recreated view shows the fresh query
        // result.
        initAdapter()
    }

    private fun initAdapter() {
        adapter = VideoAdapter(videos, requireContext())
        requireView().findViewById<RecyclerView>(R.id.download_recycler).adapter = adapter
    }

    /**
     * The incoming video is marked finished before it reaches the adapter and the database, so
     * both see it as type 3.
     */
    @Subscribe(tags = [Tag(BusAction.FINSH_DOWN_TASK)], thread = EventThread.MAIN_THREAD)
    fun finishDownload(video: VideoModel) {
        Log.d("finish download ", video.id.toString())
        video.type = 3
        adapter.addVideo(video)
        saveVideo(video)
    }

    private fun saveVideo(video: VideoModel) {
        val daoSession = GreenDaoManager.getInstance().getmDaoSession()
        val videoModelDao = daoSession.videoModelDao
        // insertOrReplace keys on the entity's primary key, so a video already stored under the
        // same id is overwritten rather than duplicated.
        videoModelDao.insertOrReplace(video)
    }

    @Subscribe(tags = [Tag(BusAction.UPDATE_DOWN_TASK)], thread = EventThread.MAIN_THREAD)
    fun updateVideo(id: Long) {
        Log.d("update download ", id.toString())
        // Only the id travels on the bus; finding the matching row is left to notifyVideoChanged.
        adapter.notifyVideoChanged(id)
    }

    @Subscribe(tags = [Tag(BusAction.SHOW_LAST)], thread = EventThread.MAIN_THREAD)
    fun showLast(message: String) {
        try{
            // The last entry may be a placeholder rather than a video. Any exception, such as
            // requireView throwing once the view is gone, is ignored.
            requireView().findViewById<RecyclerView>(R.id.download_recycler)?.scrollToPosition(videos.size -1)
        }catch (e: Exception){

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bus subscription is released only when the fragment itself is destroyed, not when
        // its view is.
        RxBus.get().unregister(this)
    }

    companion object {}

    override fun onPause() {
        super.onPause()
        saveFinishedVideos()
    }


    private fun saveFinishedVideos() {
        val daoSession = GreenDaoManager.getInstance().getmDaoSession()
        val videoModelDao = daoSession.videoModelDao
        for (video in videos) {
            // The type check keeps the placeholder entries of types 51–53 out of the database.
            if (video.type == 3) {
                videoModelDao.insertOrReplace(video)
            }
        }
    }
}
