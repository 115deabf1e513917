/*
 * Fetches a web page with Jsoup as an RxJava Observable. The connection is built as soon as
 * fetchDocument is called, but the request is executed and parsed on the io scheduler only when
 * something subscribes. The Document, or any exception thrown by execute or parse, is delivered on
 * the Android main thread.
 */
package cn.soldalix.groups.utils;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class HtmlFetcher {

    public static io.reactivex.Observable<Document> fetchDocument(final String url) {
        return io.reactivex.Observable.just(org.jsoup.Jsoup.connect(url))
                .flatMap(new io.reactivex.functions.Function<Connection, io.reactivex.ObservableSource<Document>>() {
                    @Override
                    public io.reactivex.ObservableSource<Document> apply(Connection connection) throws Exception {
                        return io.reactivex.Observable.just(connection.execute().parse());
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
