package OpenToday.Tools;

public class ExceptionUtils
{
    /**
     * Marks a phase of the program on the console.
     */
    public static void PHASE(String phase)
    //------------------------------------
    {
        // This goes to standard output, where tests can watch the lines through System.setOut.
        System.out.println("PHASE: " + phase);
    }
}
