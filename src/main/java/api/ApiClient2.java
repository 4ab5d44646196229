package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import network.ApiRequest;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The mart API client (Retrofit with Gson) and the request bodies its callers send. Requests follow the same
 * origin rule as {@link ApiRequest}: with the system property rider.backend.origin set, they go to that origin.
 */
public final class ApiClient2 {

    private static final String BASE_URL = "https://mart.store.example/";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");
    private static final Gson GSON = new Gson();

    private static Retrofit retrofit;

    private ApiClient2() {
    }

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        HttpUrl target = HttpUrl.get(ApiRequest.resolveUrl(request.url().toString()));
                        return chain.proceed(request.newBuilder().url(target).build());
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    // replies reach the screens on the main thread
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(new JSONObjectConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .build();
        }
        return retrofit;
    }

    /** A JSON body with the fields of an org.json object. */
    public static RequestBody makeJSONRequestBody(JSONObject jsonObject) {
        return RequestBody.create(jsonObject.toString(), JSON);
    }

    /** A JSON body with a model (or a Gson JsonObject) as Gson writes it. */
    public static RequestBody makeGSONRequestBody(Object object) {
        return RequestBody.create(GSON.toJson(object), JSON);
    }

    /** A text part of a multipart form. */
    public static RequestBody makeTextRequestBody(Object value) {
        return RequestBody.create(value == null ? "" : String.valueOf(value), TEXT);
    }

    /** A file part of a multipart form, under the given part name. */
    public static MultipartBody.Part makeMultipartRequestBody(Context context, String filePath, String partName) {
        File file = new File(filePath);
        return MultipartBody.Part.createFormData(partName, file.getName(),
                RequestBody.create(file, MediaType.get("image/*")));
    }

    /** A model as Gson writes it, for the log. */
    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /** Sends an org.json object given as a request body as its JSON text. */
    private static final class JSONObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type == JSONObject.class) {
                return (Converter<JSONObject, RequestBody>) ApiClient2::makeJSONRequestBody;
            }
            return null;
        }
    }
}
