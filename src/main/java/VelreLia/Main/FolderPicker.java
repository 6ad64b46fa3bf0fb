package VelreLia.Main;
public class FolderPicker extends android.app.Dialog {
	public FolderPicker(android.content.Context c, android.content.DialogInterface.OnClickListener l, int a, int b) { super(c); }
	public String getPath() { return ""; }
}
