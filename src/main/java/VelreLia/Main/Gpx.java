package VelreLia.Main;
public class Gpx { static int decodeGPX(String s) { return 0; } }
