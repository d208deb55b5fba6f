package androidx.databinding;

/** What the data binding compiler generates in a Gradle build: the (empty) component interface. */
public interface DataBindingComponent {
}
