/*
 * Shows one anchor post with its comment thread: the post is bound into a header view above a
 * paged comment list, and an input box at the bottom sends new comments or replies. loadData2
 * starts the flow by reading the anchor id and requesting the first comment page, the follow state
 * and a cached config. showDetail and updateAnchorList take the results back into the views.
 * currentPage drives both refresh and load-more, and three reply fields, which showReplyTag sets
 * together, let submitComment choose between a reply and a new comment. Follow changes go through
 * setFollowState, which keeps isFollowed and the button look in step.
 */
package app.anchor.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import com.evrobex.mitebex.model.AnchorDynamicMsgBeanResult
import com.evrobex.mitebex.model.AnchorMsgBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.DiaryConfigResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.widgets.LevelView
import com.evrobex.mitebex.widgets.LoadingHeader

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.live.adapter.ImageRatioAdapter
import app.live.adapter.AnchorMessageAdapter2
import app.live.adapter.StringImageAdapter
import app.ui.dialog.SingleChoiceDialog
import app.live.util.ActivityHelper
import app.live.util.LiveApi
import app.live.util.ImageEngine
import app.live.util.ItemSpacingDecoration
import app.live.util.ToastHelper
import app.live.util.ToastUtils
import app.live.util.SimpleTextWatcher
import app.live.util.UserSession
import app.live.util.ResultCallback
import app.live.widget.GridSpacingItemDecoration

import common.util.DensityUtils

import kotlinx.android.synthetic.main.activity_anchor_detail.*

import org.greenrobot.eventbus.Subscribe

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget

/**
 * Abstract, so a subclass supplies the rest of the screen; requestFollowStatus, submitComment,
 * bindDetail and reloadFirstPage are open and can be overridden.
 */
abstract class AnchorDynamicActivity : BaseActivity() {
    /**
     * Zero means not known yet. loadData2 reads it from the intent, and showDetail fills it from
     * the post only while it is still zero.
     */
    var anchorId = 0L
    /**
     * Post id, sent as "id" by both loadMessages and submitComment, so it needs its value before
     * either runs.
     */
    var dynamicId: Long = 0

    /**
     * The header views below are looked up in initView from the inflated header, so they must not
     * be touched before initView has run.
     */
    lateinit var tvTitleText: TextView
    private lateinit var tvFollow: TextView
    lateinit var rlUnlock: View
    private lateinit var rlSeeContent: View
    lateinit var rvAnchor: RecyclerView
    private lateinit var sdvAnchorAvatar: SimpleDraweeView
    private lateinit var tvAnchorName: TextView
    private lateinit var tvAnchorLevelView: LevelView
    private lateinit var tvID: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvContent: TextView
    private lateinit var rvImage: RecyclerView
    private lateinit var tvUnlock: TextView
    lateinit var tvSeeNum: TextView
    lateinit var tvMatchInfo: TextView
    lateinit var llUserInfo: LinearLayout
    lateinit var llQrCode: LinearLayout
    lateinit var sdvQrCodeImg: SimpleDraweeView
    lateinit var tvQrCodeText: TextView
    
    /**
     * Two image adapters for the post: knowSizeImageAdapter takes imageInfos entries that carry
     * their own ratio, and noSizeImageAdapter takes plain URLs. bindDetail picks which one rvImage
     * shows.
     */
    private lateinit var noSizeImageAdapter: StringImageAdapter
    private lateinit var knowSizeImageAdapter: ImageRatioAdapter

    private lateinit var messageAdapter: AnchorMessageAdapter2
    /**
     * This is the same Editable the input box edits, saved by the text watcher, so submitComment
     * can read the reply span straight from it.
     */
    private var inputText: Editable? = null
    var detailBean: AnchorDynamicDetailBean? = null
    /**
     * Kept in step with the follow button by setFollowState; onFollowClick reads it to choose
     * between unfollowing with a confirm dialog and following.
     */
    var isFollowed = false
    /**
     * Shared by both image adapters. It rebuilds the whole image list as LocalMedia from whichever
     * adapter was tapped and opens the picture preview at the tapped position, so swiping moves
     * through every image of the post.
     */
    private val itemClickListener = OnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
        val list = mutableListOf<LocalMedia>()
        if (adapter is StringImageAdapter) {
            adapter.data.forEach { url ->
                val media = LocalMedia()
                media.path = url
                list.add(media)
            }
        } else if (adapter is ImageRatioAdapter) {
            adapter.data.forEach { info ->
                val media = LocalMedia()
                media.path = info.imgUrl
                list.add(media)
            }
        }
        // An empty list opens no preview.
        if (list.size > 0) {
            val imagePath = getContext()?.getExternalFilesDir(null)?.absolutePath + "/images/"
            PictureSelector.create(this)
                .themeStyle(2131886835) // xml设置主题
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 设置横屏或竖屏
                .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                .imageEngine(ImageEngine.getInstance())
                .compressSavePath(imagePath)
                .openExternalPreview(position, list)
        }
    }

    /**
     * Reply state, set together by showReplyTag: the comment being answered, its row in
     * messageAdapter and the tag span put into the input. A reply counts only while replySpan is
     * still inside the input text.
     */
    private var replyTarget: AnchorMsgBean? = null
    private var replyPosition: Int? = null
    private var replySpan: ImageSpan? = null

    /**
     * Users who are not logged in are sent to login instead.
     */
    private val onFollowClick = View.OnClickListener {
        val sessionInstance = UserSession.instance
        if (sessionInstance.hasUserInfo()) {
            // Unfollowing needs a confirm, and the button switches to the unfollowed look at once,
            // before the request returns.
            if (isFollowed) {
                val dialog = ConfirmDialog(this)
                dialog.setContent(getString(R.string.live_detail_confirm_cancel_follow))// 确认取消关注吗
                dialog.setCancelText(getString(R.string.live_detail_follow_think))
                dialog.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        setFollowState(false)
                        LiveApi.addAttention(
                            getContext(), anchorId, FollowAnchorCallback(BaseResult::class.java)
                        )
                    }
                })
                dialog.show()
            } else {
                // Following does not change the button here; the result is left to
                // AnchorFollowCallback.
                LiveApi.putAttention(
                    getContext(), anchorId, AnchorFollowCallback(this, BaseResult::class.java)
                )
            }
        } else {
            AnkoInternals.internalStartActivity(getContext(), LoginActivity::class.java, arrayOf())
        }
    }

    /**
     * Blank input is ignored. The send button stays disabled until the request in submitComment
     * finishes, so a second tap cannot post the same text twice.
     */
    private val onSendClick: View.OnClickListener = View.OnClickListener {
        val text = inputText
        if (text.isNullOrBlank()) return@OnClickListener

        val sessionInstance = UserSession.instance
        if (sessionInstance.hasUserInfo()) {
            tvSend.isEnabled = false
            submitComment()
        } else {
            AnkoInternals.internalStartActivity(getContext(), LoginActivity::class.java, arrayOf())
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    companion object {
    /**
     * Used as a touch listener on the comment list. It hides the keyboard on any touch and returns
     * false, so the list still gets the event and scrolls as usual.
     */
    @JvmStatic
    fun onTouchHideKeyboard(v: View?, event: MotionEvent?): Boolean {
        if (v != null) {
            try {
                val imm = v.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(v.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }
    }

    /**
     * Builds the comment list and its header, which holds the post. With headerWithEmptyEnable the
     * empty view shows under the header when the thread has no comments. onCreate uses tvFollow
     * right after super.onCreate, so this must have run by then.
     */
    override fun initView() {
        // 初始化头部的信息
        messageAdapter = AnchorMessageAdapter2()

        rvMessage.layoutManager = LinearLayoutManager(getContext())
        rvMessage.adapter = messageAdapter

        val headerView = LayoutInflater.from(this).inflate(2131492894, null, false)
        messageAdapter.addHeaderView(headerView)
        val view = LayoutInflater.from(getContext()).inflate(2131493215, null)
        (view.findViewById<View>(R.id.tvContent) as TextView).text = resources.getString(2131821881)
        (view.findViewById<View>(R.id.imag) as ImageView).setImageResource(2131623994)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        messageAdapter.setEmptyView(view)
        messageAdapter.headerWithEmptyEnable = true

        // The !! turns a header layout that lacks any of these ids into a crash here rather than
        // later.
        tvTitleText = headerView.findViewById(R.id.tvTitleText)!!
        tvFollow = headerView.findViewById(R.id.tvFollow)!!
        rlUnlock = headerView.findViewById(R.id.rlUnlock)!!
        rlSeeContent = headerView.findViewById(R.id.rlSeeContent)!!
        rvAnchor = headerView.findViewById(R.id.rvAnchor)!!
        sdvAnchorAvatar = headerView.findViewById(R.id.sdvAnchorAvatar)!!
        tvAnchorName = headerView.findViewById(R.id.tvAnchorName)!!
        tvAnchorLevelView = headerView.findViewById(R.id.tvAnchorLevel)!!
        tvID = headerView.findViewById(R.id.tvID)!!
        tvTime = headerView.findViewById(R.id.tvTime)!!
        tvSeeNum = headerView.findViewById(R.id.tvSeeNum)!!
        tvContent = headerView.findViewById(R.id.tvContent)!!
        rvImage = headerView.findViewById(R.id.rvImage)!!
        tvUnlock = headerView.findViewById(R.id.tvUnlock)!!
        tvMatchInfo = headerView.findViewById(R.id.tvMatchInfo)!!
        llUserInfo = headerView.findViewById(R.id.llUserInfo)!!
        llQrCode = headerView.findViewById<LinearLayout>(R.id.llQrCode)!!
        sdvQrCodeImg = headerView.findViewById<SimpleDraweeView>(R.id.llQrCodeImg)!!
        tvQrCodeText = headerView.findViewById<TextView>(R.id.llQrCodeText)!!
        
        noSizeImageAdapter = StringImageAdapter()
        knowSizeImageAdapter = ImageRatioAdapter()

        noSizeImageAdapter.setOnItemClickListener(itemClickListener)
        knowSizeImageAdapter.setOnItemClickListener(itemClickListener)

        // Tapping reply on a comment puts the @tag into the input, moves the cursor to the end and
        // opens the keyboard, so the user can type straight after the tag.
        messageAdapter.listener = object : AnchorMessageAdapter2.ReplyClickListener {
            override fun onReplyClick(position: Int, target: AnchorMsgBean) {
                showReplyTag(position, target)
                etInputMsg.setSelection(etInputMsg.text.length)
                etInputMsg.requestFocus()
                val input: View? = etInputMsg
                if (input != null) {
                    try {
                        val imm = input.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.showSoftInput(input, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492893)
        ActivityHelper.setStatusBar(this, 25)
        vBackground.setBackgroundResource(2131231466)
        tvFollow.setOnClickListener(onFollowClick)
        // Each change keeps inputText current and shows the send button only while the input has
        // text.
        etInputMsg.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                inputText = s
                tvSend.visibility = if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE
            }
        })
        tvSend.setOnClickListener(onSendClick)
        rvMessage?.setOnTouchListener { v, event -> onTouchHideKeyboard(v, event) }

        refreshLayout.setRefreshHeader(LoadingHeader(this))
        refreshLayout.setEnableRefresh(true)
        // Load-more starts enabled. updateAnchorList turns it off once all comments are loaded,
        // and reloadFirstPage turns it back on.
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshListener(::onRefresh)
        refreshLayout.setOnLoadMoreListener(::onLoadMore)
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        reloadFirstPage()
    }

    /**
     * Moves to the next page; updateAnchorList appends rather than replaces when currentPage is
     * above 1.
     */
    private fun onLoadMore(refreshLayout: RefreshLayout) {
        ++currentPage
        loadMessages()
    }

    private fun scrollToNewMessage() {
        // Position 1 rather than 0, because the header view takes position 0, so this is the
        // newest comment added at the top.
        rvMessage.scrollToPosition(1)
    }

    /**
     * Asks only when logged in, and passing false skips the request. The server answers with the
     * string "true" when followed; any other value shows the unfollowed look.
     */
    open fun requestFollowStatus(requestStatus: Boolean = true) {
        val sessionInstance = UserSession.instance
        if (sessionInstance.hasUserInfo() && requestStatus) {
            val cb = object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                override fun handleData(response: StringDataResult) {
                    setFollowState(response.data == "true")
                }
            }
            val params: MutableMap<String, Any> = LinkedHashMap()
            params["uid"] = anchorId
            LiveApi.postRequestDefault(this, "live-api/v1.5.9/attentions/hasFollow", params, cb)
        }
    }

    /**
     * In the shown code this is called only from onSendClick after the input was checked as
     * non-blank, so inputText is not null here.
     */
    open fun submitComment() {
        val targetNotNull = inputText!!
        val params = mutableMapOf<String, Any>()
        params["id"] = dynamicId
        var isReply = true
        val content: String

        run {
            var found = false
            val targetSpan = replySpan
            // The tag span counts only while it is still attached to the text. If the user deletes
            // the tag, the comment goes out as a new one even though replyTarget is still set.
            if (targetSpan != null && targetNotNull.getSpanStart(targetSpan) != -1 && targetNotNull.getSpanEnd(targetSpan) != -1) {
                found = true
            }

            if (found && replyTarget != null) {
                // The reply text is everything after the tag. Example: for input "@Ann hi" with
                // the span over "@Ann " (0 to 5), "hi" is sent with parentId set to Ann's comment
                // id.
                content = targetNotNull.subSequence(targetNotNull.getSpanEnd(replySpan), targetNotNull.length).toString()
                params["content"] = content
                replyTarget?.id?.let { params["parentId"] = it }
            } else {
                isReply = false
                params["content"] = targetNotNull.toString()
                content = targetNotNull.toString()
            }
        }

        // On success the server returns the new comment id as a string, which is parsed to Long
        // and used for the local row.
        LiveApi.getUserDiary(getContext(), 1, params, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
            override fun handleError(code: Int?, msg: String?) {
                super.handleError(code, msg)
                if (!TextUtils.isEmpty(msg)) {
                    Log.d("ToastUtils", "show msg:$msg")
                    val now = System.currentTimeMillis()
                    val lastTime = ToastUtils.lastToastTime
                    // 500 毫秒内不再提示，3 秒内不重复提示同一条消息
                    if (now - lastTime >= 500L && (now - lastTime >= 3000L || msg != ToastUtils.lastToastText)) {
                        Toast.makeText(this@AnchorDynamicActivity, msg, Toast.LENGTH_LONG).show()
                        ToastUtils.lastToastTime = now
                        ToastUtils.lastToastText = msg!!
                    }
                }
            }

            override fun handleData(response: StringDataResult) {
                // The flag is negated because sendMessage takes a new-comment flag, not a reply
                // flag.
                sendMessage(content, response.data!!.toLong(), !isReply)
            }

            // Runs after both success and error, re-enabling the send button that onSendClick
            // disabled.
            override fun onFinish() {
                tvSend.isEnabled = true
            }
        })
    }

    /**
     * Sets isFollowed together with the button's text, color and background, so the two never
     * disagree.
     */
    fun setFollowState(followed: Boolean) {
        if (followed) {
            this.isFollowed = true
            tvFollow.text = getString(2131821057)
            tvFollow.setTextColor(resources.getColor(2131099955))
            tvFollow.background = resources.getDrawable(2131231450)
        } else {
            this.isFollowed = false
            tvFollow.text = "+ 关注"
            tvFollow.setTextColor(resources.getColor(2131100332))
            tvFollow.background = resources.getDrawable(2131231449)
        }
    }

    /**
     * Fills the header from the post. A post whose visiable is not true, including null, shows the
     * unlock row instead of the content.
     */
    open fun bindDetail(data: AnchorDynamicDetailBean) {
        if (data.visiable == true) {
            rlSeeContent.visibility = View.VISIBLE
            rlUnlock.visibility = View.GONE
        } else {
            rlSeeContent.visibility = View.GONE
            rlUnlock.visibility = View.VISIBLE
        }
        sdvAnchorAvatar.setImageURI(data.avatar)
        tvAnchorName.text = data.nickName
        if (data.level == null) {
            tvAnchorLevelView.visibility = View.GONE
        } else {
            tvAnchorLevelView.visibility = View.VISIBLE
            tvAnchorLevelView.setLevel(data.level)
        }
        data.roomId?.let { tvID.text = "ID $it" }
        tvTitleText.text = data.title
        val simpleDateFormat = SimpleDateFormat("MM-dd  HH:mm")
        // createdTime is in seconds and is multiplied by 1000 for Date; a null createdTime throws
        // here.
        val date = Date((data.createdTime!! * 1000))
        val format = simpleDateFormat.format(date)
        tvTime.text = format
        // A null replyCount shows as 0.
        tvSeeNum.text = (data.replyCount ?: 0).toString()
        tvContent.text = data.content
        this.noSizeImageAdapter.setList(data.images)
        this.knowSizeImageAdapter.setList(data.imageInfos)

        // Posts with imageInfos get a one-column list that uses their known ratios; otherwise the
        // plain URLs go into a four-column grid with 8dp spacing.
        if (!data.imageInfos.isNullOrEmpty()) {
            rvImage.adapter = knowSizeImageAdapter
            rvImage.layoutManager = LinearLayoutManager(this)
            rvImage.addItemDecoration(ItemSpacingDecoration(
                    this, bottomRes = 2131165646
                )
            )
        } else {
            rvImage.adapter = noSizeImageAdapter
            rvImage.layoutManager = GridLayoutManager(getContext(), 4)
            val decoration = GridSpacingItemDecoration(4, DensityUtils.dp2px(getContext(), 8.0), false)
            rvImage.addItemDecoration(decoration)
        }

        // Categories 2, 3 and 4 set the unlock label. Any other value hides the unlock row, even
        // for a locked post.
        when (data.viewCategory) {
            2 -> {
                // 关注解锁情报
                tvUnlock.text = "关注解锁情报"
            }

            3 -> {
                // 密钥解锁情报
                tvUnlock.text = "密钥解锁情报"
            }

            4 -> {
                // 付费解锁情报
                tvUnlock.text = "付费解锁情报"
            }

            else -> {
                rlUnlock.visibility = View.GONE
            }
        }
        // The image list shows if either adapter holds images.
        if (!this.noSizeImageAdapter.data.isEmpty() || !this.knowSizeImageAdapter.data.isEmpty()) {
            rvImage.visibility = View.VISIBLE
        } else {
            rvImage.visibility = View.GONE
        }
    }

    /**
     * Fills anchorId from the post's userId only when the intent gave none. A null post shows the
     * empty state instead of being bound.
     */
    fun showDetail(detail: AnchorDynamicDetailBean?) {
        if (anchorId == 0L) {
            anchorId = detail?.userId ?: 0
        }
        multipleStatusView?.showContent()
        detailBean = detail
        if (detail != null) {
            bindDetail(detail)
        } else {
            multipleStatusView?.showEmpty()
        }
    }

    /**
     * Resets paging to page 1 and re-enables load-more, so a refresh after the end was reached can
     * page again.
     */
    open fun reloadFirstPage() {
        currentPage = 1
        refreshLayout.setEnableLoadMore(true)
        loadMessages()
    }

    /**
     * Asks for one page of comments on dynamicId, with anchorReplyQuery set to false;
     * DynamicMsgCallback handles the result.
     */
    fun loadMessages() {
        val body: MutableMap<String, Any> = LinkedHashMap()
        body["id"] = dynamicId
        body["anchorReplyQuery"] = false
        body["page"] = currentPage
        body["size"] = pageSize
        LiveApi.getUserDiary(
            getContext(), 3, body, DynamicMsgCallback(
                this, AnchorDynamicMsgBeanResult::class.java
            )
        )
    }

    /**
     * Follow state is asked for again after a login that carries a payload and when the dynamic
     * list notifies, so the button matches the current user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: EventMsg) {
        if (msg.key == "LOGIN_ACTIVITY_LOGIN_SUCCESS" && msg.obj != null) {
            requestFollowStatus()
        } else if (msg.key == "NOTIFY_FRAGMENT_DYNAMIC_LIST") {
            requestFollowStatus()
        }
    }

    /**
     * Adds a just-sent comment to the list locally, without reloading the page. Clearing the input
     * first also removes the tag span, so the next send is a new comment unless a tag is set
     * again.
     */
    private fun sendMessage(content: String, id: Long, isNewComment: Boolean) {
        etInputMsg.setText("")
        val sendView: View? = tvSend
        if (sendView != null) {
            try {
                val imm = sendView.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(sendView.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            val userInfo: UserInfoBean? = UserSession.instance.getUserInfo()
            if (userInfo != null) {
                // In seconds, the same unit bindDetail uses for createdTime.
                val currentTime = System.currentTimeMillis() / 1000
                // Reply rows carry the nickname being answered; new comments pass null.
                val name: String? = if (!isNewComment) replyTarget?.nickName else null
                val bean = AnchorMsgBean(
                    userInfo.user_img, content, currentTime, null, id,
                    userInfo.nickname, name, 0, userInfo.level
                )
                // New comments go to the top, and the scroll waits 100 ms so the list has laid out
                // the new row. Replies go under the saved comment row; with no saved row nothing
                // is added.
                if (isNewComment) {
                    messageAdapter.addData(0, bean)
                    rvMessage?.postDelayed({ scrollToNewMessage() }, 100)
                } else {
                    val replyPosition = replyPosition
                    if (replyPosition != null) {
                        messageAdapter.addReply(replyPosition, bean)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showReplyTag(position: Int, bean: AnchorMsgBean) {
        val textView = TextView(this)
        val text = "@" + bean.nickName + " "
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.setTextColor(resources.getColor(2131100295))
        // UNSPECIFIED lets the TextView take its natural size, and layout then gives it that size,
        // so the width and height read below are set.
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)
        val color = resources.getColor(com.tencent.qcloud.tuikit.tuicontact.R.color.transparent)
        val width = textView.width
        val height = textView.height
        // A view of zero size gives no bitmap, and the drawable is then empty.
        val bitmap = if (width > 0 && height > 0) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                val canvas = Canvas(it)
                canvas.drawColor(color)
                textView.draw(canvas)
            }
        } else {
            null
        }
        val drawable = BitmapDrawable(resources, bitmap)
        drawable.setBounds(0, 0, textView.width, textView.height)
        val imageSpan = ImageSpan(drawable)
        // If an earlier tag is still in the text, only the span over that same range is swapped
        // and the typed text is left alone. The characters under it keep the old nickname, which
        // does not matter because submitComment sends only what follows the span.
        if (replySpan != null) {
            val oldSpan = replySpan
            val content = etInputMsg.text
            val start = content.getSpanStart(oldSpan)
            val end = content.getSpanEnd(oldSpan)
            if (start != -1 && end != -1) {
                content.removeSpan(oldSpan)
                content.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                replyTarget = bean
                replyPosition = position
                replySpan = imageSpan
                return
            }
        }
        // Otherwise the tag text goes before the current input and the span covers it. Example:
        // input "hi" with nickname Ann gives "@Ann hi", with the span on 0 to 5.
        val spannable = SpannableStringBuilder(text + etInputMsg.text)
        spannable.setSpan(imageSpan, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        etInputMsg.setText(spannable)
        replyTarget = bean
        replyPosition = position
        replySpan = imageSpan
    }

    /**
     * Offers save-to-album or copy-link for an image URL; an empty URL does nothing. Always
     * returns false.
     */
    fun showImageMenu(url: String, view: View): Boolean {
        if (url.isNotEmpty()) {
            val dialog = SingleChoiceDialog(this, getString(2131821938), arrayOf(getString(R.string.web_view_save_to_album), getString(R.string.web_view_copy_img)))
            dialog.listener = object : SingleChoiceDialog.ItemSelectedListener {
                override fun onItemSelected(which: Int) {
                    if (which == 0) {
                        // Saving runs on a new thread because the target's get() in saveImage
                        // blocks until the file has downloaded.
                        Thread { saveImage(view, url, this@AnchorDynamicActivity) }.start()
                    } else if (which == 1) {
                        try {
                            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clipData = ClipData.newPlainText("web_view_url", url)
                            clipboardManager.setPrimaryClip(clipData)
                            ToastUtils.showToast(2131821935)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Int.MIN_VALUE for both sizes is Glide's original-size value, so the saved file
                // is the full image. Toasts are posted to the main looper because this runs off
                // the main thread.
                private fun saveImage(view: View, url: String, activity: AnchorDynamicActivity) {
                    val target: FutureTarget<File> = try {
                        Glide.with(view)
                            .asFile()
                            .load(url)
                            .submit(Int.MIN_VALUE, Int.MIN_VALUE)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    try {
                        val source = target.get()
                        val name = source.name
                        val handler = Handler(Looper.getMainLooper())
                        try {
                            // insertImage returns null on failure, which shows the failure toast.
                            val inserted = MediaStore.Images.Media.insertImage(activity.contentResolver, source.absolutePath, name, null)
                            handler.post {
                                if (inserted != null) ToastHelper.showSaveSuccess() else ToastHelper.showSaveFailure()
                            }
                        } catch (e: Exception) {
                            handler.post {
                                ToastHelper.showSaveFailure()
                            }
                            e.printStackTrace()
                        }

                        // 通知图库更新
                        val localIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(source.path)))
                        activity.sendBroadcast(localIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            dialog.show()
        }
        return false
    }

    /**
     * size is the total comment count. Page 1 replaces the list and later pages append to it.
     * Example: with a total of 25 and pages of 10, the adapter holds 25 after page 3, so load-more
     * turns off.
     */
    fun updateAnchorList(info: List<AnchorMsgBean>?, size: Int) {
        if (currentPage == 1) {
            messageAdapter.setList(info)
        } else if (info != null) {
            messageAdapter.addData(info)
        }
        if (messageAdapter.data.size >= size) {
            refreshLayout?.setEnableLoadMore(false)
        }
    }

    /**
     * Reads ANCHOR_ID, which is 0 when absent and is then filled from the post by showDetail. It
     * then requests comments, follow state and the config; the config is served from cache first
     * and then refreshed from the network.
     */
    override fun loadData2() {
        anchorId = intent.getLongExtra("ANCHOR_ID", 0)
        loadMessages()
        requestFollowStatus()
        LiveApi.requestCached(
            this, "live-api/v2.2/userDiary/getConfig",
            cacheMode = CacheMode.FIRST_CACHE_THEN_REQUEST,
            callback = QrCodeBindCallback(this, DiaryConfigResult::class.java)
        )
    }
}
