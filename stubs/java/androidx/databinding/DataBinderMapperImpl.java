// Stand-in for the DataBinderMapperImpl that the data binding compiler generates in androidx.databinding for an app; DataBindingUtil builds it and it hands layouts to this app's mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.garmelix.doorbell.DataBinderMapperImpl());
    }
}
