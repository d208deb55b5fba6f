package androidx.databinding;

/** What the data binding compiler generates in a Gradle build: the mapper DataBindingUtil looks up by name. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Merges the app module's generated mapper, so its layouts resolve through this class.
        addMapper(new com.brasavo.lifelog.DataBinderMapperImpl());
    }
}
