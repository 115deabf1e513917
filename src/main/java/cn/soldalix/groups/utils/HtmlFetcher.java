package cn.soldalix.groups.utils;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class HtmlFetcher {

    public static io.reactivex.l<Document> fetchDocument(final String url) {
        return io.reactivex.l.c(org.jsoup.a_2.a(url))
                .a(new io.reactivex.z.h<Connection, io.reactivex.o<Document>>() {
                    @Override
                    public io.reactivex.o<Document> apply(Connection connection) throws Exception {
                        // The HTTP request is made by execute() here, inside apply.
                        return io.reactivex.l.c(connection.execute().k());
                    }
                })
                .a(io.reactivex.w.b.a_2.a())
                .b(io.reactivex.d0.b_2.b());
    }
}
