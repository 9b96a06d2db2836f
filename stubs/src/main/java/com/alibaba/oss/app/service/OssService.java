// Stand-in for the Aliyun OSS sample's OssService: uploads local files to a bucket through the
// real OSSClient and logs the result. Only the two backup activities, which nothing starts, use it.
package com.alibaba.oss.app.service;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class OssService {
    private static final String TAG = "OssService";
    private final OSSClient oss;
    private final String bucket;

    public OssService(OSSClient oss, String bucket) {
        this.oss = oss;
        this.bucket = bucket;
    }

    public void asyncPutImage(String objectKey, String localPath) {
        put(objectKey, localPath);
    }

    public void asyncPutVideo(String objectKey, String localPath) {
        put(objectKey, localPath);
    }

    private void put(String objectKey, String localPath) {
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, localPath);
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest req, PutObjectResult result) {
                Log.d(TAG, "uploaded " + req.getObjectKey() + " etag " + result.getETag());
            }

            @Override
            public void onFailure(PutObjectRequest req, ClientException ce, ServiceException se) {
                Log.e(TAG, "upload failed " + req.getObjectKey(), ce != null ? ce : se);
            }
        });
    }
}
