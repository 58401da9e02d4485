/*
 * Runs the chat of one order. Attach reads the order detail from the intent, binds an adapter over
 * the message list and loads the latest page. Pulls insert older pages at the top. Text and photo
 * messages are appended at once and then sent; a failed send removes the row again. Photos come
 * from the album or the camera through onActivityResult, are copied to a cache file and uploaded,
 * and the upload's result string is sent as the message content. The list and the adapter share
 * one backing list, so every change is followed by a notify call.
 */
package com.renbetec.otc.persenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.otc.bean.OtcChatContent;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.bean.OtcOrderDetailInfo;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.service.OTCService;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;

/**
 * The chat of one order (extra "otcOrder", the order detail; "merchantLevel"): the latest
 * messages, older ones on pull, text and photo messages. A time line shows above a message sent
 * five minutes or more after the one before.
 */
public class OtcChatPresenter extends ActivityPresenter<OtcChatPresenter.OtcChatView> {
    /**
     * Request codes onActivityResult uses to tell the camera capture from the album pick.
     */
    static final int REQUEST_ALBUM = 0x51;
    static final int REQUEST_CAMERA = 0x52;
    /**
     * Gap that puts a time line above a message: 300,000 ms.
     */
    static final long INTERVAL_MS = 5 * 60 * 1000L;
    /**
     * Ordered oldest first: older pages go in at index 0, and sent messages are appended at the
     * end.
     */
    private final List<OtcChatContent> messages = new ArrayList<>();
    private EasyAdapter<OtcChatContent> adapter;
    private OtcOrderDetailInfo order;
    private String orderId;
    /**
     * Target of the latest camera capture; onActivityResult reads it back for REQUEST_CAMERA.
     */
    private File cameraFile;

    @Override
    public void attach(BaseCoreActivity activity, OtcChatView view) {
        super.attach(activity, view);
        // The opener must pass the order detail as a Serializable extra; its order id becomes the
        // chat's order id for every request.
        order = (OtcOrderDetailInfo) activity.getIntent().getSerializableExtra("otcOrder");
        orderId = String.valueOf(order.getOtcOrder().getId());
        adapter = new EasyAdapter<>(messages);
        view.getContentRecycler().setAdapter(adapter);
        view.showOrderInfo(order.getOtherInfo().getUserName(), order, activity.getIntent().getIntExtra("merchantLevel", 0));
        // Always reports the counterparty as online; no status is fetched here.
        view.setOnlineStatus(true);
        loadMessages(false);
    }

    /**
     * pull: the messages before the oldest shown; else the latest, replacing the list.
     */
    public void loadMessages(boolean pull) {
        // The cursor is the server id of the oldest shown row. A refresh, an empty list or an
        // oldest row not yet sent sends 0.
        long lastId = pull && !messages.isEmpty() && messages.get(0).getOtcChatContent() != null
                ? messages.get(0).getOtcChatContent().getId() : 0;
        if (!pull) {
            getView().getLoadingLayout().showLoading();
        }
        ApiRequestFactory.createOtc(OTCService.class).getChatHistory(orderId, lastId)
                .compose(ApiRequestFactory.otcStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> {
                    // Within a page each message is compared with the one before it, and a page's
                    // first message always gets a time line.
                    List<OtcChatContent> rows = new ArrayList<>();
                    for (OtcChatContent.Message message : list) {
                        rows.add(toRow(message, rows.isEmpty() ? null : rows.get(rows.size() - 1).getOtcChatContent()));
                    }
                    if (!pull) {
                        messages.clear();
                    }
                    // Inserting at 0 places a pulled page above the shown rows; after clear it
                    // simply fills the list.
                    messages.addAll(0, rows);
                    adapter.notifyDataSetChanged();
                    getView().getLoadingLayout().showContent();
                    getView().stopRefresh();
                    if (!pull) {
                        // Only a full load jumps to the newest message; a pull does not scroll.
                        scrollToBottom();
                    }
                }, e -> showLoadError(), e -> showLoadError()));
    }

    private void showLoadError() {
        getView().stopRefresh();
        // A failed pull keeps the shown messages; the error state only replaces an empty list.
        if (messages.isEmpty()) {
            getView().getLoadingLayout().showError();
        }
    }

    private OtcChatContent toRow(OtcChatContent.Message message, OtcChatContent.Message previous) {
        OtcChatContent row = new OtcChatContent();
        row.setOtcChatContent(message);
        // Any sender other than the counterparty's uid counts as the current user.
        row.setCurrentUser(message.getSendUid() != order.getOtherInfo().getUid());
        row.setEnoughInterval(previous == null || message.getGmtCreate() - previous.getGmtCreate() >= INTERVAL_MS);
        return row;
    }

    public void sendMessage(String text) {
        OtcChatContent row = new OtcChatContent();
        row.setLocalInput(text);
        row.setCurrentUser(true);
        send(row, Observable.just(text), OtcChatContent.ChatType.Text);
    }

    private void send(OtcChatContent row, Observable<String> content, OtcChatContent.ChatType type) {
        // A sent row gets a time line if the list is empty, or if the last row has a server time
        // at least 5 minutes before the device clock. A last row still unsent gives none.
        row.setEnoughInterval(messages.isEmpty() || messages.get(messages.size() - 1).getOtcChatContent() != null
                && System.currentTimeMillis() - messages.get(messages.size() - 1).getOtcChatContent().getGmtCreate() >= INTERVAL_MS);
        // The row shows at once, before the server answers.
        messages.add(row);
        adapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
        getView().setLoadingVisible(true);
        // For text the content is the string itself. For a photo it is the upload's result, so the
        // upload completes before the chat send.
        content.flatMap(c -> ApiRequestFactory.createOtc(OTCService.class).sendChat(orderId, type.name(), c)
                        .compose(ApiRequestFactory.otcStatusTransformer()))
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(() -> { }, message -> row.setOtcChatContent(message),
                        e -> onSendFailed(row), e -> onSendFailed(row), () -> getView().setLoadingVisible(false)));
    }

    private void onSendFailed(OtcChatContent row) {
        // Looked up by indexOf because pulls may have inserted rows above it since it was added; a
        // row no longer present is ignored.
        int index = messages.indexOf(row);
        if (index >= 0) {
            messages.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Picks a photo from the album.
     */
    public void takePhoto() {
        getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    /**
     * Takes a photo with the camera.
     */
    public void photograph() {
        // A new timestamped file in the external cache for each capture; EXTRA_OUTPUT makes the
        // camera write the photo there.
        cameraFile = new File(getActivity().getExternalCacheDir(), "otc_chat_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        getActivity().startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A camera result is read from the file handed to the camera; an album result is the URI
        // in the returned data.
        Uri uri = requestCode == REQUEST_CAMERA ? Uri.fromFile(cameraFile) : data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        getView().hidePhotoPanel();
        OtcChatContent row = new OtcChatContent();
        row.setUri(uri);
        row.setCurrentUser(true);
        // On subscription the image is copied to a cache file. It is uploaded as the multipart
        // "file" part with the text CHAT as a second part, and the upload's result is sent as an
        // Image message.
        send(row, Observable.fromCallable(() -> copy(uri)).flatMap(file -> ApiRequestFactory.createOtc(OTCService.class)
                .otcUploadPic(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file)),
                        RequestBody.create(MediaType.parse("image/png"), "CHAT"))
                .compose(ApiRequestFactory.otcStatusTransformer())), OtcChatContent.ChatType.Image);
    }

    private File copy(Uri uri) throws Exception {
        // Each upload gets a fresh temp file in the internal cache with a .png suffix, whatever
        // the source format.
        File file = File.createTempFile("otc_chat_upload", ".png", getActivity().getCacheDir());
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies up to 8 KB per read until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    public void scrollToBottom() {
        if (!messages.isEmpty()) {
            getView().getContentRecycler().scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * The pay time is over: the order's new status is shown.
     */
    public void onCountdownFinished() {
        // Only the order part of the fresh detail goes to the view.
        OtcRemoteApi.loadOrderDetail(orderId)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(info -> getView().updateOrderStatus(info.getOtcOrder())));
    }

    public interface OtcChatView extends HuobiView {
        void setLoadingVisible(boolean visible);

        void stopRefresh();

        void showOrderInfo(String uName, OtcOrderDetailInfo orderInfo, int dealerLevel);

        void updateOrderStatus(OtcOrderBean bean);

        void setOnlineStatus(boolean isOnline);

        void hidePhotoPanel();

        SmartRefreshLayout getRefreshLayout();

        RecyclerView getContentRecycler();

        LoadingLayout getLoadingLayout();
    }
}
