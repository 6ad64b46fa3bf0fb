package VelreLia.Main;
public class AmbilWarnaDialog2 {
	public interface OnAmbilWarna2Listener { void onCancel(AmbilWarnaDialog2 d); void onOk(AmbilWarnaDialog2 d, int color); }
	public AmbilWarnaDialog2(android.content.Context c, int color, OnAmbilWarna2Listener l) {}
	public void show() {}
}
