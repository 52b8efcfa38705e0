package com.galravia.orchard.decoratelive.domain.live;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.domain.site.LoadDecorateSiteHandler;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.galravia.orchard.decoratelive.utils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DecorateLiveService {
    /**
     * 异步加载装修工艺活动
     *
     * @param siteId      装修工地ID
     * @param currentUser 当前登录用户（可空）
     * @param page        页号
     * @param handler     回调
     */
    public void loadDecorateLives(Long siteId, Long currentUser, int page, LoadDecorateSiteHandler handler) {
        AsyncHttpClient client = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("indexPage", page);
        // loginUserId is put even when it is null, which is how the three-argument overload calls
        // this.
        params.put("loginUserId", currentUser);
        client.get(DecorateSiteApplication.getDomain() + "/site/" + siteId + "/live/list", params, handler);
    }

    /**
     * For callers with no logged-in user.
     */
    public void loadDecorateLives(Long siteId, int page, LoadDecorateSiteHandler handler) {
        loadDecorateLives(siteId, null, page, handler);
    }

    /**
     * 发布装修工艺活动
     *
     * @param siteId         装修工地ID
     * @param description    描述
     * @param imageUriList   照片列表
     * @param releaseLiveTask 回调对象
     */
    public void releaseDecorateLive(Long siteId, String description, List<Uri> imageUriList, ReleaseDecorateLiveHandler releaseLiveTask) {
        // An AsyncTask can be executed only once, so every release needs a new task.
        ReleaseLiveTask task = new ReleaseLiveTask(siteId, description, releaseLiveTask);
        task.execute(imageUriList);
    }

    class ReleaseLiveTask extends AsyncTask<List<Uri>, Integer, List<InputStream>> {
        private Long siteId;
        private String description;
        private ReleaseDecorateLiveHandler handler;

        public ReleaseLiveTask(Long siteId, String description, ReleaseDecorateLiveHandler handler) {
            this.siteId = siteId;
            this.description = description;
            this.handler = handler;
        }

        @Override
        protected List<InputStream> doInBackground(List<Uri>... params) {
            // Only the first list passed to execute is used.
            List<Uri> imageUriList = params[0];
            List<InputStream> images = new ArrayList<InputStream>();
            for (int i = 0; i < imageUriList.size(); i++) {
                Uri imageUri = imageUriList.get(i);
                // The URI path is used as a file path when loading the scaled-down bitmap.
                Bitmap bitmap = BitmapUtils.getSmallBitmap(imageUri.getPath());
                Log.i("图片大小", "height:" + bitmap.getHeight());
                Log.i("图片大小", "width:" + bitmap.getWidth());
                ByteArrayOutputStream bos = BitmapUtils.compressImage(bitmap);
                // The size is logged in whole KB by integer division, so 1536 bytes logs as 1.
                Log.i("图片大小", "size:" + bos.size() / 1024);
                // Each compressed image is held in memory as a byte array until the upload is
                // built.
                ByteArrayInputStream ins = new ByteArrayInputStream(bos.toByteArray());
                images.add(ins);
            }
            return images;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<InputStream> images) {
            // Runs on the main thread after compression. The user is read at this point, not when
            // the release was requested.
            DecorateSiteApplication application = DecorateSiteApplication.getInstance();
            AsyncHttpClient client = HttpClientFactory.createHttpClient();
            RequestParams params = new RequestParams();
            params.put("siteId", siteId);
            params.put("userId", application.getCurrentUser().getId());
            params.put("userName", application.getCurrentUser().getUsername());
            params.put("description", description);
            for (int i = 0; i < images.size(); i++) {
                InputStream is = images.get(i);
                // Part names run from image1 in list order, so three URIs are sent as image1,
                // image2 and image3.
                params.put("image" + (i + 1), is);
            }
            client.post(DecorateSiteApplication.getDomain() + "/site/live/create", params, this.handler);
        }
    }
}
