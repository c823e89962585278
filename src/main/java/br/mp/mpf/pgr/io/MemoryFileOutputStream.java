package br.mp.mpf.pgr.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.io.output.DeferredFileOutputStream;

/**
 * Guarda o que é escrito na memória até o limite informado e, passado o limite, num arquivo
 * temporário.
 */
public class MemoryFileOutputStream extends DeferredFileOutputStream {

  private InputStream inputStream;

  public MemoryFileOutputStream(final int threshold) {
    // A null directory puts the temporary file in the system temp folder. The file is created only
    // once more than threshold bytes are written.
    super(threshold, "memoryfile", ".tmp", null);
  }

  /**
   * Encerra a escrita e devolve tudo o que foi escrito, da memória ou do arquivo temporário.
   */
  public InputStream getInputStream() throws IOException {
    // Writing ends first so every byte is in place before reading; nothing more can be written
    // after this call.
    super.close();
    this.inputStream = isInMemory() ? new ByteArrayInputStream(getData()) : Files.newInputStream(getPath());
    return this.inputStream;
  }

  /**
   * Fecha a leitura e apaga o arquivo temporário, se houver.
   */
  @Override
  public void close() throws IOException {
    super.close();
    // Only the last stream returned by getInputStream is closed here. It is closed before the
    // temporary file is deleted.
    if (this.inputStream != null) {
      this.inputStream.close();
    }
    if (!isInMemory()) {
      Files.deleteIfExists(getPath());
    }
  }
}
