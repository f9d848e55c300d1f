package converter;

import retrofit2.Converter;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** The consent SDK's Retrofit converter: bodies as plain strings (Retrofit's scalars converter). */
public final class ResponseConverterFactory {
    private ResponseConverterFactory() {
    }

    public static Converter.Factory create() {
        return ScalarsConverterFactory.create();
    }
}
