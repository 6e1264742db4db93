/*
 * Fetches one text response over HTTP for an id on a background thread and hands it to the
 * lock_gprs object it was given. The constructor starts the thread through start2 unless the
 * static running flag is already set, and run repeats fetch while that flag holds. fetch does a
 * GET, reads the body to its end, builds a String with the platform default encoding and calls
 * deliver. deliver passes the text on and clears the flag, which ends the loop. Any failure calls
 * showConnectionError and also clears the flag.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class ServerFetcher implements Runnable {
   private String url;
   private HttpConnection httpconnection;
   private InputStream inputstream;
   private String response;
   // only one fetch thread runs at a time
   private static boolean running = false;
   private lock_gprs gprs;
   private String id;

   public ServerFetcher(lock_gprs gprs, String id) {
      this.url = "http://api.example/u2.aspx?KEY=U&ID=";
      this.response = "";
      this.gprs = gprs;
      this.id = id;
      // Because the thread starts here, creating the object is enough to begin the request.
      this.start2();
   }

   private void fetch() throws Exception {
      try {
         try {
            // The id is appended to the base URL as the value of ID.
            this.httpconnection = (HttpConnection)Connector.open(this.url + this.id);
            this.httpconnection.setRequestMethod("GET");
            this.inputstream = this.httpconnection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            while(true) {
               int value;
               // Reads one byte per call until read returns -1 at the end of the stream.
               if ((value = this.inputstream.read()) == -1) {
                  this.response = new String(buffer.toByteArray());
                  buffer.close();
                  this.deliver();
                  System.out.println("msg: " + this.response);
                  break;
               }

               buffer.write(value);
            }
         } catch (IOException readError) {
            System.out.println(readError.toString());
            throw new Exception(readError.toString());
         }
      } finally {
         // Runs whether or not the read succeeded. A close error is rethrown as a plain Exception,
         // which run handles like any other fetch failure.
         try {
            if (this.inputstream != null) {
               this.inputstream.close();
            }

            if (this.httpconnection != null) {
               this.httpconnection.close();
            }

         } catch (IOException closeError) {
            throw new Exception(closeError.toString());
         }
      }
   }

   private void deliver() {
      this.gprs.handleServerResponse(this.response);
      stop();
   }

   /**
    * Does nothing while a fetch thread is running, so a second fetcher created in the meantime
    * starts no request.
    */
   public void start2() {
      if (!running) {
         // The flag is set before the thread starts, so run never finds it still false.
         running = true;
         new Thread(this).start();
      }

   }

   /**
    * Static, so it clears the flag shared by every instance. run checks the flag only between
    * fetches, so a fetch in progress still finishes first.
    */
   public static void stop() {
      if (running) {
         running = false;
      }

   }

   public void run() {
      // Normally runs one pass, because deliver or the error path clears running before the loop
      // tests it again.
      while(running) {
         try {
            this.fetch();
         } catch (Exception error) {
            this.gprs.showConnectionError();
            stop();
         }
      }

   }
}
